/*
 * The two outcomes of a certification check: passed, or the user is to be logged out.
 */
package prj.chameleon.certification;

public interface CertificationListener {
    void onCertified();

    void onLogout();
}
