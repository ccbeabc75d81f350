// Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase:firebase-iid). The
// real AAR is served, but it cannot work here: see FirebaseInstanceId. The result of
// FirebaseInstanceId.getInstanceId(): the instance id and its token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
