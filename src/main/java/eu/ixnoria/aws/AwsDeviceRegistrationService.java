package eu.ixnoria.aws;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;

import eu.ixnoria.tjesgames.Settings;

/**
 * Registers the device's GCM token as an SNS platform endpoint and keeps the endpoint ARN in
 * Settings.app42arn. The platform application ARN is a placeholder.
 */
public class AwsDeviceRegistrationService {
	static final String PLATFORM_APPLICATION_ARN = "arn:aws:sns:us-east-1:000000000000:app/GCM/placeholder";

	public boolean registerWithSNS(Context context, String username, String token) {
		try {
			Settings.app42arn = AwsPushNotificationService.client().createPlatformEndpoint(new CreatePlatformEndpointRequest()
					.withPlatformApplicationArn(PLATFORM_APPLICATION_ARN).withToken(token).withCustomUserData(username)).getEndpointArn();
			return true;
		} catch (AmazonClientException e) {
			return false;
		}
	}

	public String retrieveEndpointArn() {
		return Settings.app42arn;
	}
}
