package eu.ixnoria.aws;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.PublishRequest;

import eu.ixnoria.cloud.TGWS;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends push messages through Amazon SNS. The credentials are placeholders; the system property
 * "tgws.base", when set, is used as the SNS endpoint.
 */
public class AwsPushNotificationService {
	public static Context context;

	static AmazonSNSClient client() {
		AmazonSNSClient sns = new AmazonSNSClient(new BasicAWSCredentials("ACCESS_KEY_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER"));
		String base = System.getProperty("tgws.base");
		if (base != null && !base.isEmpty())
			sns.setEndpoint(base);
		return sns;
	}

	/** Publishes message to the endpoint arn: as GCM data "message" (platform 1) or an APNs alert. */
	public static void sendPushMessageToUser(int platform, String token, String arn, String message) throws IOException {
		try {
			String key = platform == TGWS.PLATFORM_APPLE_SANDBOX ? "APNS_SANDBOX" : platform == TGWS.PLATFORM_APPLE ? "APNS" : "GCM";
			JSONObject payload = platform == TGWS.PLATFORM_ANDROID
					? new JSONObject().put("data", new JSONObject().put("message", message))
					: new JSONObject().put("aps", new JSONObject().put("alert", message));
			JSONObject body = new JSONObject().put("default", message).put(key, payload.toString());
			client().publish(new PublishRequest().withTargetArn(arn).withMessageStructure("json").withMessage(body.toString()));
		} catch (AmazonClientException | JSONException e) {
			throw new IOException(e);
		}
	}
}
