// The quad coordinates are already in clip space, so ubMVPMatrix is not applied.
uniform mat4 ubMVPMatrix;
attribute vec4 vbPosition;
attribute vec2 ab_texCoord;
varying vec2 vb_texCoord;

void main() {
    gl_Position = vbPosition;
    vb_texCoord = ab_texCoord;
}
