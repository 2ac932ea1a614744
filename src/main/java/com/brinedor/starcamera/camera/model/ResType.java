/*
 * Only two sources exist, so a switch over it needs just these cases.
 */
package com.brinedor.starcamera.camera.model;

/** Where a resource's file lives. */
public enum ResType {
    ASSET, FILE
}
