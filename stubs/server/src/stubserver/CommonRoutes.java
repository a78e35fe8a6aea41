// Stand-in server's routes for the SDK's shared request layer (signed, encrypted requests) (see StubServer).
package stubserver;

final class CommonRoutes {
    static void register() {
    }
}
