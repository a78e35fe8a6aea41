// Stand-in server's routes for the Qcoin part (see StubServer).
package stubserver;

final class QcoinRoutes {
    static void register() {
    }
}
