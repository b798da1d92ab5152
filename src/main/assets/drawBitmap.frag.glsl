precision mediump float;
uniform sampler2D sb_texture;
varying vec2 vb_texCoord;

void main() {
    gl_FragColor = texture2D(sb_texture, vb_texCoord);
}
