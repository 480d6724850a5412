/*
 * Decides once per process whether the app is signed for development and keeps the answer in a
 * static field. A build counts as development if it reports no signatures, or if any signature
 * matches a fixed hash code or carries an X.509 certificate issued to the debug subject.
 * Otherwise, or if the package cannot be found, it does not.
 */
package fr.evtara.journal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class ConfigurationUtils {

    // Subject of the certificates issued by the Android debug keystore
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Null means not yet computed. After the first call it holds the answer, and later calls
     * return it without asking the package manager again.
     */
    private static Boolean _isDevelopmentBuild = null;

    public static boolean isDevelopmentBuild(Context context) {
        if (_isDevelopmentBuild == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                // A package that reports no signatures at all is treated as a development build.
                if (signatures == null || signatures.length == 0) {
                    _isDevelopmentBuild = true;
                    return _isDevelopmentBuild;
                }

                for (Signature signature : signatures) {
                    @SuppressWarnings("deprecation")
                    int hash = signature.hashCode();
                    // Hash code of a known development signature
                    if (hash == 348984625) {
                        _isDevelopmentBuild = true;
                        return _isDevelopmentBuild;
                    }

                    // Also check whether the certificate was issued to the Android debug subject
                    try {
                        // Each signature's bytes are parsed as an X.509 certificate so its subject
                        // can be compared. X500Principal equality compares canonical names, so
                        // differences in spacing or case in the DN still match.
                        Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                        if (((X509Certificate)certificate).getSubjectX500Principal().equals(DEBUG_DN)) {
                            _isDevelopmentBuild = true;
                            return _isDevelopmentBuild;
                        }
                    } catch (CertificateException ex) {
                        // Unable to parse the certificate; ignore
                    }
                }

                _isDevelopmentBuild = false;
            } catch (PackageManager.NameNotFoundException nnfex) {
                _isDevelopmentBuild = false;
            }
        }
        return _isDevelopmentBuild;
    }

}
