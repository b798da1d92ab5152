uniform mat4 uMVPMatrixs;
uniform mat4 matRotates;
attribute vec4 vPositions;
attribute vec4 a_texCoords;
varying vec2 v_texCoords;

void main() {
    gl_Position = matRotates * vPositions;
    v_texCoords = (uMVPMatrixs * a_texCoords).xy;
}
