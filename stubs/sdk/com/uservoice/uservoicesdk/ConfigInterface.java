// Stand-in for the feedback SDK's configuration (not served by any registry): what
// Utils.Feedback hands to UserVoice.init.
package com.uservoice.uservoicesdk;

public interface ConfigInterface {
    int getTopicID();

    int getForumID();

    int getPrimaryColor();
}
