// Stand-in server's routes for the SDK start part (Matrix, login, account) (see StubServer).
package stubserver;

final class SdkRoutes {
    static void register() {
    }
}
