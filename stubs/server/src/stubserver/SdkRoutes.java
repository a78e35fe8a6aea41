// Stand-in server's routes for the SDK platform (login, account, common requests) part (see StubServer).
package stubserver;

final class SdkRoutes {
    static void register() {
    }
}
