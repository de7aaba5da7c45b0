/*
 * Lists the kinds of JSON token, plus an end-of-document marker.
 */
package app.inspection;

public enum JsonToken {


  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMBER,

  BOOLEAN,

  NULL,

  END_DOCUMENT
}
