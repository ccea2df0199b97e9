// Stand-in for the ad service SDK (not the real one): serves the ad from the JSON file that the
// system property ads.file names; see README.md.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
