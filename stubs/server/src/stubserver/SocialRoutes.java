// Stand-in server's routes for the social and suspend part (see StubServer).
package stubserver;

final class SocialRoutes {
    static void register() {
    }
}
