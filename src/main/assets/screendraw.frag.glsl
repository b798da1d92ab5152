#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES s_textures;
uniform float prozrachnost;
varying vec2 v_texCoords;

void main() {
    vec4 color = texture2D(s_textures, v_texCoords);
    gl_FragColor = vec4(color.rgb, color.a * prozrachnost);
}
