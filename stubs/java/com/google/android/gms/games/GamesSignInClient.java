// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2): sign-in client.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {

    Task<AuthenticationResult> isAuthenticated();

    Task<AuthenticationResult> signIn();
}
