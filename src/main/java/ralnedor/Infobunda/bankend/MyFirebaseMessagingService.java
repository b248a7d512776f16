package ralnedor.Infobunda.bankend;

import elvolia.lib.push.BaseFirebaseMessagingService;

public class MyFirebaseMessagingService extends BaseFirebaseMessagingService {
}
