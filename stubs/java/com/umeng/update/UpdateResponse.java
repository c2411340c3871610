// Stand-in for the Umeng update SDK: details of an update (there never is one here).
package com.umeng.update;

public class UpdateResponse {
}
