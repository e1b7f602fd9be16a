// Stands in for Glide's RequestManager under its R8 name: the object whose lock SystemEventReceiver's connectivity branch takes before restarting requests.
package com.bumptech.glide;

public class n_2 {
}
