package com.dalmevik.recruiter.notification;

/**
 * Empty placeholder; handling of new Firebase tokens is done in
 * {@link CloudMessagingService#onNewToken(String)}
 */
class CloudMessagingInstanceIDService {
}
