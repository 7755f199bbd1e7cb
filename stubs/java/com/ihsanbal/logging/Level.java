// Stand-in for the unserved library com.ihsanbal.logging: what an HTTP log line holds (BASIC: request and status lines).
package com.ihsanbal.logging;

public enum Level {
    BASIC
}
