package root.certificates

import java.security.cert.Certificate
import java.security.cert.X509Certificate

/** Cleans the certificate chain when a cleaner is set and casts the result to X.509. */
internal class CertificateListProvider(
    val trustSource: TrustSource,
    val initialCertificates: List<Certificate>,
    val hostname: String
) : () -> List<X509Certificate> {
    override fun invoke(): List<X509Certificate> {
        // Without a cleaner the initial chain is used unchanged; any element that is not X.509
        // throws ClassCastException.
        return (trustSource.certificateChainCleaner?.clean(initialCertificates, hostname)
            ?: initialCertificates).map { it
            as X509Certificate }
    }
}
