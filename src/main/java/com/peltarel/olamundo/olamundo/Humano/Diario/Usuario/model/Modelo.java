package com.peltarel.olamundo.olamundo.Humano.Diario.Usuario.model;

/**
 * One diary entry: its row id, its title (the day), its text and its picture's bytes.
 */
public class Modelo {
    private long id;
    private String titulo;
    private String subTitulo;
    private byte[] image;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubTitulo() {
        return subTitulo;
    }

    public void setSubTitulo(String subTitulo) {
        this.subTitulo = subTitulo;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
