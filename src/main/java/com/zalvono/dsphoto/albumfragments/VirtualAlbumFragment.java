/*
 * Abstract AbsAlbumFragment subtype with no members, extended by the smart and tag album
 * fragments.
 */
package com.zalvono.dsphoto.albumfragments;

public abstract class VirtualAlbumFragment extends AbsAlbumFragment
{

}
