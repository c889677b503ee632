/*
 * Declares an empty community comment type with no fields or behaviour.
 */
package com.belvatro.iot.domain.community;

public class Comment {
}
