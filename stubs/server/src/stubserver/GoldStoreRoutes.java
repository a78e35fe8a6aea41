// Stand-in server's routes for the gold store part (see StubServer).
package stubserver;

final class GoldStoreRoutes {
    static void register() {
    }
}
