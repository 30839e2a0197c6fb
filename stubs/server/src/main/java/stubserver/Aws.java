/*
 * Stand-in for the Amazon Web Services calls of UploadLogService: Amazon Cognito identity (GetId and
 * GetCredentialsForIdentity, JSON 1.1 posted to / with an X-Amz-Target header) and Amazon S3 in path
 * style (/bucket/key: PutObject, ListObjects with a prefix, DeleteObject), on the stub server's HTTP
 * port. Identities, the credentials issued to them and the stored objects are kept in memory.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Aws {
    /** The one bucket there is: the app's log bucket. */
    static final String BUCKET = "logs-android-ios";

    /** The region of the identity pool the app signs in to. */
    private static final String REGION = "eu-west-1";

    /** The access key id in a signed request's Authorization header (signature version 2 or 4). */
    private static final Pattern ACCESS_KEY = Pattern.compile("(?:^AWS |Credential=)([^:/\\s]+)");

    private static final class Obj {
        final byte[] data;
        final String etag;
        final long modified;

        Obj(byte[] data, long modified) {
            this.data = data;
            this.etag = md5(data);
            this.modified = modified;
        }
    }

    /** Identity id to the access key id last issued to it. */
    private final Map<String, String> identities = new HashMap<>();
    /** Access key id to its identity. */
    private final Map<String, String> keys = new HashMap<>();
    /** "bucket/key" to the object. */
    private final TreeMap<String, Obj> objects = new TreeMap<>();
    private final Path regionsFile;

    Aws(Map<String, StubServer.Handler> routes, int port) throws IOException {
        routes.put("", this::cognito);
        routes.put(BUCKET, this::s3);
        routes.put(BUCKET + "/", this::s3);
        // The SDK's client drops an endpoint's text up to its first "://" and uses HTTPS unless what
        // is left still names a scheme, so the host name carries "http://" twice.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<XmlResponse>\n<Regions>\n<Region>\n<Name>" + REGION
                + "</Name>\n<Domain>amazonaws.com</Domain>\n<Endpoint>\n<ServiceName>cognito-identity</ServiceName>\n"
                + "<Hostname>http://http://127.0.0.1:" + port + "</Hostname>\n<Http>true</Http>\n<Https>false</Https>\n"
                + "</Endpoint>\n</Region>\n</Regions>\n</XmlResponse>\n";
        regionsFile = Paths.get(System.getProperty("java.io.tmpdir"), "stub-aws-regions-" + port + ".xml");
        Files.write(regionsFile, xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The regions file for the SDK's com.amazonaws.regions.RegionUtils.fileOverride, pointing Cognito here. */
    public String regionsFile() {
        return regionsFile.toString();
    }

    /** Stores an object as PutObject would, last modified now; path is "bucket/key". */
    public synchronized void put(String path, byte[] data) {
        objects.put(path, new Obj(data, System.currentTimeMillis()));
    }

    /** The stored objects' paths ("bucket/key") that start with the prefix. */
    public synchronized List<String> paths(String prefix) {
        return new ArrayList<>(objects.subMap(prefix, prefix + Character.MAX_VALUE).keySet());
    }

    private synchronized Object cognito(StubServer.Req r) {
        String target = r.headers.get("x-amz-target");
        if (target == null) {
            return new StubServer.Res(404, "text/plain", "Not found: /".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject in = r.body.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject out = new JsonObject();
        switch (target) {
            case "AWSCognitoIdentityService.GetId": {
                if (!in.has("IdentityPoolId")) {
                    return cognitoError("InvalidParameterException", "IdentityPoolId is required");
                }
                String id = REGION + ":" + UUID.randomUUID();
                identities.put(id, null);
                out.addProperty("IdentityId", id);
                return json(out);
            }
            case "AWSCognitoIdentityService.GetCredentialsForIdentity": {
                String id = in.has("IdentityId") ? in.get("IdentityId").getAsString() : "";
                if (!identities.containsKey(id)) {
                    return cognitoError("ResourceNotFoundException", "Identity '" + id + "' not found.");
                }
                keys.remove(identities.get(id));
                String accessKey = "ASIA" + State.token(16).toUpperCase(Locale.US);
                identities.put(id, accessKey);
                keys.put(accessKey, id);
                JsonObject c = State.obj("AccessKeyId", accessKey, "SecretKey", State.token(40),
                        "SessionToken", State.token(120), "Expiration", System.currentTimeMillis() / 1000 + 3600);
                out.addProperty("IdentityId", id);
                out.add("Credentials", c);
                return json(out);
            }
            default:
                return cognitoError("UnknownOperationException", target);
        }
    }

    private synchronized Object s3(StubServer.Req r) {
        int slash = r.path.indexOf('/');
        String bucket = slash < 0 ? r.path : r.path.substring(0, slash);
        String key = slash < 0 ? "" : r.path.substring(slash + 1);
        Matcher m = ACCESS_KEY.matcher(String.valueOf(r.headers.get("authorization")));
        if (!m.find() || !keys.containsKey(m.group(1))) {
            return s3Error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        }
        if (key.isEmpty() && r.method.equals("GET")) {
            String prefix = r.params.getOrDefault("prefix", "");
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + Extras.esc(bucket)
                    + "</Name><Prefix>" + Extras.esc(prefix) + "</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys>"
                    + "<IsTruncated>false</IsTruncated>");
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (String path : paths(bucket + "/" + prefix)) {
                Obj o = objects.get(path);
                xml.append("<Contents><Key>").append(Extras.esc(path.substring(bucket.length() + 1)))
                        .append("</Key><LastModified>").append(iso.format(new Date(o.modified)))
                        .append("</LastModified><ETag>&quot;").append(o.etag).append("&quot;</ETag><Size>")
                        .append(o.data.length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
            }
            xml.append("</ListBucketResult>");
            return new StubServer.Res(200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Past the listing, a bucket itself takes no method.
        switch (key.isEmpty() ? "" : r.method) {
            case "PUT": {
                put(r.path, "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(r.headers.get("x-amz-content-sha256"))
                        ? unchunk(r.body) : r.body);
                StubServer.Res res = new StubServer.Res(200, "application/xml", new byte[0]);
                res.headers.put("ETag", "\"" + objects.get(r.path).etag + "\"");
                return res;
            }
            case "DELETE":
                objects.remove(r.path);
                return new StubServer.Res(204, "application/xml", new byte[0]);
            default:
                return s3Error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** The payload of a body sent in signed chunks: "SIZE;chunk-signature=...\r\nDATA\r\n", up to a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int eol = text.indexOf("\r\n", pos);
            int size = Integer.parseInt(text.substring(pos, eol).split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
    }

    private static StubServer.Res json(JsonObject o) {
        return new StubServer.Res(200, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Res cognitoError(String type, String message) {
        JsonObject o = State.obj("__type", type, "message", message);
        return new StubServer.Res(400, "application/x-amz-json-1.1", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Res s3Error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + Extras.esc(message) + "</Message></Error>";
        return new StubServer.Res(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
