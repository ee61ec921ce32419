/*
 * Declares an empty final class with no members.
 */
package com.welrator.cdinnovation.tp.resources;

public final class Bundle {
}
