// Stands in for the device's OpenGL ES 1 context (GL10, GL11, GL11Ext), which is native and
// cannot run under Robolectric. It hands out texture names and records every glDrawElements call:
// the bound texture, the colour, the translations and rotation since the last glLoadIdentity and
// the vertices.
package com.teltario.livewallpaper.asusmywater.host;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class RecordingGL {
    /** One glDrawElements call. */
    public static class Draw {
        public int texture;
        public float[] color;
        public List<float[]> translations;
        public float rotation;
        public float[] vertices;

        /** Sum of the y translations: where the sprite's origin stands in the world. */
        public float y() {
            float y = 0;
            for (float[] t : translations) y += t[1];
            return y;
        }

        public float x() {
            float x = 0;
            for (float[] t : translations) x += t[0];
            return x;
        }
    }

    public final GL10 gl;
    public final List<Draw> draws = new ArrayList<>();
    public int texturesMade = 0;
    private int mTexture;
    private float[] mColor = {1, 1, 1, 1};
    private List<float[]> mTranslations = new ArrayList<>();
    private float mRotation;
    private FloatBuffer mVertices;

    public RecordingGL() {
        gl = (GL10) Proxy.newProxyInstance(RecordingGL.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGenTextures":
                            int[] names = (int[]) args[1];
                            for (int i = 0; i < (Integer) args[0]; i++)
                                names[(Integer) args[2] + i] = ++texturesMade;
                            break;
                        case "glGetIntegerv":
                            // GL_MAX_TEXTURE_SIZE always reads 2048 here, while a real context
                            // reports its device's own limit; no other glGetIntegerv query fills
                            // its array.
                            if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE)
                                ((int[]) args[1])[(Integer) args[2]] = 2048;
                            break;
                        case "glBindTexture":
                            mTexture = (Integer) args[1];
                            break;
                        case "glColor4f":
                            mColor = new float[]{(Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]};
                            break;
                        case "glLoadIdentity":
                            mTranslations = new ArrayList<>();
                            mRotation = 0;
                            break;
                        case "glRotatef":
                            mRotation += (Float) args[0];
                            break;
                        case "glTranslatef":
                            mTranslations.add(new float[]{(Float) args[0], (Float) args[1]});
                            break;
                        case "glVertexPointer":
                            mVertices = (FloatBuffer) args[3];
                            break;
                        case "glDrawElements":
                            Draw d = new Draw();
                            d.texture = mTexture;
                            d.color = mColor;
                            d.translations = new ArrayList<>(mTranslations);
                            d.rotation = mRotation;
                            d.vertices = new float[mVertices.capacity()];
                            mVertices.get(0, d.vertices);
                            draws.add(d);
                            break;
                    }
                    // Every call not handled above has no effect here. int results are 0 and
                    // boolean results false, so glGetError always reports GL_NO_ERROR.
                    Class<?> r = method.getReturnType();
                    if (r == int.class) return 0;
                    if (r == boolean.class) return false;
                    return null;
                });
    }

    /** The draws with this texture, in order. */
    public List<Draw> drawsOf(int texture) {
        List<Draw> result = new ArrayList<>();
        for (Draw d : draws)
            if (d.texture == texture) result.add(d);
        return result;
    }
}
