// Stand-in server's routes for the Passport part (see StubServer).
package stubserver;

final class PassportRoutes {
    static void register() {
    }
}
