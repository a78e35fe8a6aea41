// Stand-in server's routes for the pay part (see StubServer).
package stubserver;

final class PayRoutes {
    static void register() {
    }
}
