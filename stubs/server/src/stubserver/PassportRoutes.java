// Stand-in server's routes for the sign-in (passport) part (see StubServer).
package stubserver;

final class PassportRoutes {
    static void register() {
    }
}
