/*
 * The KeyStore, AES KeyGenerator and EC KeyPairGenerator services each get this provider
 * instance's one entries map, so a key made by either generator is found through a KeyStore from
 * the same install(), and it lasts only as long as that map, whereas a device's store keeps its
 * keys across app restarts.
 */
package device;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's "AndroidKeyStore" security provider (the hardware-backed key store of a
 * phone), which a JVM and Robolectric do not have. It keeps keys in memory, in plain software:
 * a KeyStore, an AES KeyGenerator (used by the encrypted preferences' master key) and an EC
 * KeyPairGenerator, each taking a KeyGenParameterSpec as the device's does. An EC entry's
 * certificate is a plain holder of the public key. {@link #install()} registers a fresh, empty
 * store, as on a new device; the start and the tests call it before the app touches keys. A
 * KeyStore opened before a later install() keeps the earlier device's keys, so a test can hold two
 * devices' identities at once.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private static final class Entry {
        final Key key;
        final Certificate certificate;
        final Date created = new Date();

        Entry(Key key, Certificate certificate) {
            this.key = key;
            this.certificate = certificate;
        }
    }

    /** Registers the stand-in with an empty store, replacing any earlier registration. */
    public static synchronized void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "in-memory stand-in for the device key store");
        putService(new Service(this, "KeyStore", NAME, StoreSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new StoreSpi(entries);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new AesSpi(entries);
            }
        });
        putService(new Service(this, "KeyPairGenerator", "EC", EcSpi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new EcSpi(entries);
            }
        });
    }

    /** The certificate of a generated key pair: it only carries the public key. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Gives the public key's encoding, not a DER certificate, and this class is not an
            // X509Certificate, unlike the certificate the device store returns for a generated key
            // pair.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "PublicKeyCertificate(" + publicKey.getAlgorithm() + ")";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class StoreSpi extends KeyStoreSpi {
        private final Map<String, Entry> entries;

        StoreSpi(Map<String, Entry> entries) {
            this.entries = entries;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = entries.get(alias);
            // Returns the software key itself, so getEncoded yields its bytes; on a device,
            // AndroidKeyStore secret and private keys give null from getEncoded and never expose
            // their material.
            return e == null ? null : e.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = entries.get(alias);
            return e == null || e.certificate == null ? null : new Certificate[] {e.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = entries.get(alias);
            return e == null ? null : e.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = entries.get(alias);
            return e == null ? null : e.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            entries.put(alias, new Entry(key, chain == null || chain.length == 0 ? null : chain[0]));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("encoded key entries are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            entries.put(alias, new Entry(null, cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry e = entries.get(alias);
            return e != null && e.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry e = entries.get(alias);
            return e != null && e.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                if (cert.equals(e.getValue().certificate)) return e.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class AesSpi extends KeyGeneratorSpi {
        private final Map<String, Entry> entries;

        AesSpi(Map<String, Entry> entries) {
            this.entries = entries;
        }

        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("not initialized");
            // With no size in the spec this makes 256-bit keys, where the device store defaults
            // AES to 128 bits; sizes are not checked against the 128, 192 and 256 the device
            // accepts, and the spec's purposes and block modes are ignored.
            int bits = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
            byte[] bytes = new byte[bits / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            entries.put(spec.getKeystoreAlias(), new Entry(key, null));
            return key;
        }
    }

    public static final class EcSpi extends KeyPairGeneratorSpi {
        private final Map<String, Entry> entries;

        EcSpi(Map<String, Entry> entries) {
            this.entries = entries;
        }

        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("not initialized");
            try {
                AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
                // The first registered provider with EC; this stand-in is added last, so it is never itself.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
                kpg.initialize(curve != null ? curve : new ECGenParameterSpec("secp256r1"));
                KeyPair kp = kpg.generateKeyPair();
                PrivateKey priv = kp.getPrivate();
                entries.put(spec.getKeystoreAlias(), new Entry(priv, new PublicKeyCertificate(kp.getPublic())));
                return kp;
            } catch (Exception e) {
                throw new IllegalStateException("EC key generation failed", e);
            }
        }
    }
}
