package projection;

/** One group of a mesh: three position floats and two texture floats per vertex index. */
public class MeshEntry {
  public final int textureId;
  public final float[] vertices;
  public final float[] textureCoords;
  public final int drawMode;

  public MeshEntry(int textureId, float[] vertices, float[] textureCoords, int drawMode) {
    this.textureId = textureId;
    this.vertices = vertices;
    this.textureCoords = textureCoords;
    this.drawMode = drawMode;
  }
}
