package com.z9.channel.utils;

import com.z9.channel.model.Prop;

import java.io.InputStream;
import java.util.List;

/**
 * Reads the product table (props_config.xml).
 */
public interface PropParser {

    List<Prop> parse(InputStream is) throws Exception;
}
