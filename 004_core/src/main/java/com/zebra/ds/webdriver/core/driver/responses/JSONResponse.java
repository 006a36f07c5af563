/*
 * Turns the runtime object, and so any subclass, into a JSON string using a new Jackson
 * ObjectMapper on each call.
 */
package com.zebra.ds.webdriver.core.driver.responses;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONResponse {
    public String toJson() throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(this);
    }
    
}
