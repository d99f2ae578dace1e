package mesh;

import projection.MeshEntry;

/** The triangle groups of one "mesh" box. */
public class MeshGroup {
  public final MeshEntry[] entries;

  public MeshGroup(MeshEntry[] entries) {
    this.entries = entries;
  }
}
