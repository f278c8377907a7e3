/*
 * Stand-in for the maker's shared API model library, which is not available here: the version
 * reply as VersionChecker and NFCToolsKBC use it.
 */
package com.zendeno.libs.api.models;

public class UpdateObject {

    public String version;
    public boolean haveUpdate;
}
