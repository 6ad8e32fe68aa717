// Stand-in for the syndicate SDK's SyndicateRefresh: an empty EventBus event.
package com.syndicate.sdk.sy.storage;

public class SyndicateRefresh {
}
