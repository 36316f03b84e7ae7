/*
 * Objects append their JSON to a shared builder and return it, so nested values write into one
 * buffer.
 */
package com.tallano.location.toolkit.model;

public interface JsonWritable {
    StringBuilder appendTo(StringBuilder sb);
}
