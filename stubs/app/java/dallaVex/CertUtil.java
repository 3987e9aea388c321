package dallaVex;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Stand-in for the vendor SDK's signing helper (it can't be had): the PKCS#7 (CMS SignedData,
 * detached) of the data, signed by Bouncy Castle with the key store's first private key and
 * carrying its certificate.
 */
public class CertUtil {

	public static byte[] signP7Bytes(byte[] data, KeyStore ks, String pwd) throws Exception {
		String alias = null;
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements() && alias == null;) {
			String a = e.nextElement();
			if (ks.isKeyEntry(a)) {
				alias = a;
			}
		}
		PrivateKey key = (PrivateKey) ks.getKey(alias, pwd.toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return gen.generate(new CMSProcessableByteArray(data), false).getEncoded();
	}
}
