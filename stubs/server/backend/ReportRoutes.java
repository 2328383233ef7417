// Stand-in answers for the report uploads. Every report request (test-log upload, pay status) goes
// through RequestManager, whose paths SdkRoutes answers, so nothing is registered here.
package backend;

final class ReportRoutes {
    private ReportRoutes() {
    }

    static void register() {
    }
}
