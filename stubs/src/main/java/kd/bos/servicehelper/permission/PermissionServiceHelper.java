// Host platform stand-in: the users' permissions: the signed-in user (RequestContext) has every permission, no one else has any.
package kd.bos.servicehelper.permission;

import kd.bos.context.RequestContext;

public class PermissionServiceHelper {

    /** Whether the user has the permission item on the entity of the app. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return userId == RequestContext.get().getCurrUserId();
    }
}
