/*
 * Lets the user browse folders and pick one as the save location. It opens on the parent of the
 * store path from CacheDirs and lists only subfolders whose names have no dot. The user moves down
 * through the adapter's enterFolder callback and up through the back key or the top bar. Two
 * parallel lists describe what is shown: pathNames holds absolute paths for the FileAdapter, and
 * fileList holds the matching File objects, so an adapter index selects the same folder in both.
 * currentFile is the folder whose children are listed. Going up closes the activity when there is
 * no listable parent or the parent's path contains neither "storage" nor the package name.
 */
package com.brinedor.starcamera.camera;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.starcamera.main.FullscreenActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.calmedex.setting.BackPathActionBarView;
import com.calmedex.setting.CommonBottomView;
import com.calmedex.setting.FileAdapter;

import java.io.File;
import java.util.ArrayList;

import unnamed.CacheDirs;

public class  FileSystemActivity extends FullscreenActivity implements AdapterView.OnItemClickListener, BackPathActionBarView.BackTopLayerListener, CommonBottomView.OnClickCreateFolderListener, FileAdapter.OnSelectedBtnItemCall {

    String       TAG        = "FileSystemActivity";
    private ListView listView;

    private TextView pathTextView;
    private FileAdapter folderAdapter;
    /**
     * Adapter items: absolute folder paths, kept in the same order as fileList.
     */
    private ArrayList<String> pathNames      = new ArrayList<String>();
    private ArrayList<File>   fileList;
    /**
     * The folder whose subfolders are currently listed; going up and creating folders both start
     * from it.
     */
    private File currentFile;

    private BackPathActionBarView backPathBar;
    private CommonBottomView      bottomView;
    private TextView      emptyView;

    private String rootPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 参数flagFullscreen，代表全屏显示
        int flagFullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 设置全屏显示
        getWindow().setFlags(flagFullscreen, flagFullscreen);
        setContentView(R.layout.activity_filesystem);

        // initViews must come first: it builds folderAdapter, which setupListeners then attaches
        // to the list.
        initViews();
        setupListeners();
    }

    public void initViews() {
        backPathBar = (BackPathActionBarView) findViewById(R.id.top_bar);
        bottomView = (CommonBottomView) findViewById(R.id.common_bottom_view);
        pathTextView = (TextView) findViewById(R.id.path);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_text);

        rootPath = CacheDirs.getStorePath();
        // A trailing slash is cut off by getParentPath, e.g. "/x/y/" becomes "/x/y";
        // loadCurrentFolders then lists its parent "/x".
        if (rootPath.endsWith("/")) {
            rootPath = getParentPath(rootPath);
        }
        // loadCurrentFolders sets pathTextView, backPathBar text and currentFile, so the views
        // must already be bound. It returns null when the folder cannot be listed; the list then
        // starts empty, so a folder created in it is added.
        pathNames = loadCurrentFolders();
        if (pathNames == null) {
            pathNames = new ArrayList<String>();
            setFileList(new ArrayList<File>());
        }

        folderAdapter = new FileAdapter(getApplicationContext(), R.layout.file_scanned_item, pathNames);

    }

    public void setupListeners() {
        backPathBar.setBackTopLayerListener(this);
        bottomView.setOnClickCreateFolderListener(this);

        folderAdapter.setOnSelectedBtnItemCall(this);
        folderAdapter.setCurrentPathName(rootPath);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(this);

        backPathBar.saveButtomIsShow(true);
    }

    private ArrayList<String> loadCurrentFolders() {

        String  parentFolder = getParentPath(rootPath);//得到父目录
        File    f            = new File(parentFolder);
        String  name         = f.getName();
        setPathText(name);//设置返回父目录的名字
        setCurrentFile(f);//父目录file
        pathTextView.setText(parentFolder);//路径显示父目录

        return listSubFolders(parentFolder);

    }

    private ArrayList<String> listSubFolders(String path) {

        ArrayList<String> fileList       = new ArrayList<String>();
        ArrayList<File>   fileListArray  = new ArrayList<File>();
        File              parentFolder   = new File(path);
        // null means the path is not a listable folder; fileList is only replaced when listing
        // succeeds.
        if (!parentFolder.isDirectory()) {
            return null;
        }

        File[] files = parentFolder.listFiles();
        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                String file = getFileName(pathOf(files[i]));

                // Names with a dot are skipped, which drops hidden folders such as ".cache" as
                // well as names like "a.b".
                if (!file.contains(".")) {
                    fileList.add(pathOf(files[i]));
                    fileListArray.add(files[i]);
                }
            }
        }

        setFileList(fileListArray);
        // The empty label is reset first and shown again only when no folder qualified.
        emptyView.setVisibility(View.INVISIBLE);
        if (fileListArray.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        return fileList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goUpFolder();
            // Back goes up one folder instead of reaching super.onKeyDown; getParentFolders closes
            // the activity when there is nowhere to go.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopLayerBack() {
        emptyView.setVisibility(View.INVISIBLE);
        goUpFolder();
    }

    public void goUpFolder() {

        String currentPath = pathOf(getCurrentFile());
        if (currentPath != null) {
            pathNames = getParentFolders(currentPath);
            // null means the activity is finishing, so the list is left as it is.
            if (pathNames != null) {
                showFolders(pathNames);
            }
        }
    }

    public void showFolders(ArrayList<String> fileList) {

        if (fileList != null) {

            pathTextView.setText(pathOf(getCurrentFile()));
            folderAdapter.updateItems(fileList);
        }
    }

    private ArrayList<String> getParentFolders(String path) {

        ArrayList<String> fileList       = new ArrayList<String>();
        ArrayList<File>   fileListArray  = new ArrayList<File>();
        File              currentFolder  = new File(path);
        File              parentFolder   = currentFolder.getParentFile();
        // Reaching the file system root, where getParentFile returns null, closes the activity.
        if (parentFolder == null || !parentFolder.isDirectory()) {
            finishActivity();
            return null;
        }
        emptyView.setVisibility(View.INVISIBLE);

        File[] files = parentFolder.listFiles();
        // Only parents whose absolute path contains "storage" or the package name may be entered;
        // e.g. from "/storage/emulated" the parent "/storage" passes, but its parent "/" does not
        // and the activity closes.
        if (!parentFolder.getAbsolutePath().toString().contains("storage") &&
            !parentFolder.getAbsolutePath().toString().contains(getPackageName())) {
            finishActivity();
            return null;
        } else if (files == null) {
            finishActivity();
            return null;
        }

        // The current folder moves up only after all checks have passed, so a failed step leaves
        // currentFile unchanged.
        setCurrentFile(parentFolder);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                String file = getFileName(pathOf(files[i]));

                if (!file.contains(".")) {
                    fileList.add(pathOf(files[i]));
                    fileListArray.add(files[i]);
                }
            }
        }

        setPathText(getCurrentFile().getName());
        setFileList(fileListArray);

        return fileList;
    }

    @Override
    public void finishActivity() {
        finish();

    }

    private String getFileName(String path) {
        // Text after the last slash: "/a/b" gives "b"; a path without a slash is returned whole.
        int    lastIndex = path.lastIndexOf("/");
        String result    = path.substring(lastIndex + 1, path.length());
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void savePath(String path) {
        CacheDirs.setSavedPath(path);

    }

    @Override
    public boolean isLeafFile(String file) {
        File f = new File(file);
        if (!f.isDirectory() || f.listFiles() == null) {
            return true;

        } else {
            return false;

        }
    }

    @Override
    public void enterFolder(int index) {
        // index is an adapter position and relies on fileList matching pathNames in order.
        String name = getFileList().get(index).getName();

        File nextFile = getFileList().get(index);
        if (nextFile.isDirectory()) {
            // listSubFolders already replaces fileList and the empty label when it succeeds, so
            // only the current folder, pathNames and the title are left to update here; on failure
            // a toast appears and nothing changes.
            ArrayList<String> names = listSubFolders(pathOf(nextFile));
            if (names == null) {
                Toast.makeText(this, R.string.current_folder_not_open, Toast.LENGTH_SHORT).show();
            } else {
                setCurrentFile(nextFile);
                pathNames = names;
                setPathText(getCurrentFile().getName());
                showFolders(pathNames);
            }
        }
    }

    public void setPathText(String text) {
        this.backPathBar.setTextViewText(text);
    }

    public String getParentPath(String currentPath) {
        // Counts slashes to decide: with more than one, the text before the last slash is returned
        // ("/a/b" gives "/a"); with exactly one, only "/" is returned ("/a" gives "/").
        int count = 0;
        for (int i = 0; i < currentPath.length(); i++) {
            if (currentPath.charAt(i) == '/') {
                count++;
            }
        }
        if (count > 1) {
            return currentPath.substring(0, currentPath.lastIndexOf("/"));
        } else {
            return currentPath.substring(currentPath.lastIndexOf("/"), currentPath.lastIndexOf("/") + 1);
        }
    }

    @Override
    public void createFolder(String name) {
        StringBuilder buffer     = new StringBuilder();
        String        parentPath = pathOf(getCurrentFile());
        // The new folder is created inside the folder being shown, e.g. "/x/y" plus "New" gives
        // "/x/y/New".
        buffer.append(parentPath).append("/").append(name);
        String nameString = buffer.toString();

        File file = new File(nameString);
        if (file != null) {
            if (file.exists()) {
                Toast.makeText(this, R.string.folder_exists, Toast.LENGTH_LONG).show();
            } else {
                // mkdir creates only the last level and returns false on failure, which shows a
                // toast; on success the folder is appended to both lists at the same position so
                // adapter indexes still match.
                if (file.mkdir()) {
                    pathNames.add(nameString);
                    getFileList().add(file);
                    showFolders(pathNames);
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(this, R.string.no_create_folder, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /***************************常用 工具方法 ***************************************************************/

    public String pathOf(File f) {
        return f.getAbsolutePath();
    }

    public void setFileList(ArrayList<File> fileList) {
        this.fileList = fileList;
    }

    public ArrayList<File> getFileList() {
        return this.fileList;
    }

    public void setCurrentFile(File file) {
        this.currentFile = file;
    }

    public File getCurrentFile() {
        return this.currentFile;
    }

}
