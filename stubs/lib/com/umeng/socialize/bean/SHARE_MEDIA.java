// Stand-in for the Umeng share SDK (com.umeng.socialize): only the members this app calls, written from its callers.
package com.umeng.socialize.bean;

/**
 * The share target; the stand-in shares through the system chooser only.
 */
public enum SHARE_MEDIA {
    MORE
}
