package com.tallano.location.toolkit.json2;

import java.util.List;
import java.util.Map;

/**
 * Creates the containers JsonParser fills. A null result makes the parser use JsonObject or
 * JsonArray.
 */
public interface ContainerFactory {
    Map newObject();

    List newArray();
}
