// Replaces Glide's load.Transformation (com.bumptech.glide, from Google's Maven here unreachable): only the type is used, as a field's
package com.bumptech.glide.load;

public interface Transformation<T> extends Key {
}
