#version 150

uniform sampler2D Sampler0;
// x: the alpha the mist fades to at its edge, y: at its heart
uniform vec2 MistFade;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    color.a *= mix(MistFade.x, MistFade.y, color.a);
    if (color.a < 0.01) discard;
    fragColor = color;
}
