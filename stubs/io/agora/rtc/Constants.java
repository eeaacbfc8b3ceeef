// Stand-in for Agora's Constants (video calls, not served by any registry): the one constant the
// app reads.
package io.agora.rtc;

public class Constants {

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
