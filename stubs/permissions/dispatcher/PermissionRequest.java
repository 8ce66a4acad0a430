// Stand-in for PermissionsDispatcher: a pending permission request shown behind a rationale.
package permissions.dispatcher;

public interface PermissionRequest {

    /**
     * The user accepted the rationale: ask for the permissions.
     */
    void proceed();

    /**
     * The user declined the rationale.
     */
    void cancel();
}
