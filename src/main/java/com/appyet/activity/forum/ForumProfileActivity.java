/*
 * A forum screen that adds nothing to ForumScreenActivity's title and extras.
 */
package com.appyet.activity.forum;

public class ForumProfileActivity extends ForumScreenActivity {
}
