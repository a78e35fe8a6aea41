// Stand-in server's routes for the Q-coin pay part (see StubServer).
package stubserver;

final class QcoinRoutes {
    static void register() {
    }
}
