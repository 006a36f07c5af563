/*
 * Checks how SiteConfiguration parses a site's JSON, keeps a feature only when its key passes,
 * falls back to an empty default on input of the wrong shape, and merges two configurations. The
 * last test checks that SiteConfigurationManager answers from the global configuration only when
 * the request domain it was last given matches that configuration's domain.
 */
package com.zebra.ds.webdriver.core.driver.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class SiteConfigurationTest {

    /**
     * A well-formed unpadded Base64 string that the tests expect to be refused as a feature key.
     */
    static final String FORGED = Base64.getEncoder().withoutPadding().encodeToString(new byte[64]);

    @Test
    public void parsesSettingsAndKeepsFeaturesOnlyWithAValidKey() {
        // Keys are unquoted and strings use single quotes, which org.json's lenient parser
        // accepts.
        SiteConfiguration configuration = SiteConfiguration.CreateSiteConfiguration("https://www.shop.example",
                "{config:{settings:{paper:'4x6', copies:'2'}, features:{pdf_printing:'" + FORGED + "'}}}");
        assertEquals("4x6", configuration.getSetting("paper"));
        assertFalse(configuration.getFeature("pdf_printing"));
        // The exported JSON is expected to hold the settings only, with no trace of the refused
        // feature.
        assertEquals(new JSONObject("{settings:{paper:'4x6', copies:'2'}}").toMap(), configuration.getSiteConfigurationJSON().toMap());

        configuration.enableFeature(SiteConfiguration.IMAGE_PRINTING, FORGED);
        assertFalse(configuration.getFeature(SiteConfiguration.IMAGE_PRINTING));

        SiteConfiguration empty = SiteConfiguration.GetDefaultSiteConfiguration("https://shop.example");
        // Each bad shape gives the default: settings outside a config object, a numeric setting
        // value, and text that is not JSON.
        assertEquals(empty, SiteConfiguration.CreateSiteConfiguration("https://shop.example", "{settings:{paper:'4x6'}}"));
        assertEquals(empty, SiteConfiguration.CreateSiteConfiguration("https://shop.example", "{config:{settings:{copies:2}}}"));
        assertEquals(empty, SiteConfiguration.CreateSiteConfiguration("https://shop.example", "not json"));
    }

    @Test
    public void mergeLetsTheRequestOverrideAndLeavesTheGlobalAlone() {
        SiteConfiguration global = SiteConfiguration.CreateSiteConfiguration("https://shop.example", "{config:{settings:{paper:'4x6', copies:'1'}}}");
        SiteConfiguration request = SiteConfiguration.CreateSiteConfiguration("https://shop.example", "{config:{settings:{copies:'3'}}}");
        SiteConfiguration merged = SiteConfiguration.CreateMergedSiteConfiguration(global, request);
        assertEquals("4x6", merged.getSetting("paper"));
        assertEquals("3", merged.getSetting("copies"));
        // Writing to the merged result must leave the global configuration unchanged.
        merged.putSetting("paper", "2x1");
        assertEquals("4x6", global.getSetting("paper"));
    }

    @Test
    public void managerGivesTheThreadItsDomainsConfiguration() {
        SiteConfiguration global = SiteConfiguration.CreateSiteConfiguration("https://managed.example", "{config:{settings:{paper:'4x6'}}}");
        SiteConfigurationManager.SetGlobalSiteConfiguration(global);
        // Before any request domain is set, the answer is a configuration whose domain is unknown,
        // not the global one.
        assertEquals("unknown", SiteConfigurationManager.GetSiteConfiguration().getDomain());
        SiteConfigurationManager.SetRequestSiteConfigurationDomain("https://managed.example");
        assertEquals("4x6", SiteConfigurationManager.GetSiteConfiguration().getSetting("paper"));
        SiteConfigurationManager.SetRequestSiteConfigurationDomain("https://other.example");
        // A domain other than the global's gets a configuration with no settings, so the lookup
        // gives null.
        assertNull(SiteConfigurationManager.GetSiteConfiguration().getSetting("paper"));
    }
}
