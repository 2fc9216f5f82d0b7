package com.galnolia;

public final  class Manifest {
      public static final class permission {
            /**
             * The name is "getui.permission.GetuiService.com.galnolia", joined from two string pieces.
             */
            public static final String iyi = "getui.permission.GetuiService."
                        + "com.galnolia";
      }
}
