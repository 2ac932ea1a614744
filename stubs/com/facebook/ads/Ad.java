// Stand-in for Facebook Audience Network's Ad (ads SDK): no ads are served here.
package com.facebook.ads;

public interface Ad {
}
