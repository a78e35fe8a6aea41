// Stand-in server's routes for the support part (see StubServer).
package stubserver;

final class SupportRoutes {
    static void register() {
    }
}
