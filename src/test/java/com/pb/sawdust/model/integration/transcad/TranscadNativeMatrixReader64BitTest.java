/*
 * Checks TranscadNativeMatrixReader64Bit against one small text matrix file, read through the
 * running JVM's java launcher or through a script that starts that launcher late. Each case reads
 * one core through chosen row and column index numbers, or every core as a group. It flattens the
 * result row by row and compares it with the file's cells, including missing cells under the
 * default, NaN, integer and float null values.
 */
package com.pb.sawdust.model.integration.transcad;

import com.pb.sawdust.tensor.ArrayTensor;
import com.pb.sawdust.tensor.Tensor;
import com.pb.sawdust.tensor.alias.matrix.id.IdMatrix;
import com.pb.sawdust.tensor.group.TensorGroup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class TranscadNativeMatrixReader64BitTest {
    private static final Path JAVA = Paths.get(System.getProperty("java.home"),"bin","java");

    @TempDir
    static Path dir;
    static Path file;

    @BeforeAll
    static void writeMatrix() throws IOException {
        // Index 0 is rows 1 2 3 and columns 1 2 3, and index 1 is rows 3,1 and columns 2,3; the
        // "-" cells are distance at row 2, column 3 and time at row 3, column 1.
        file = Files.writeString(dir.resolve("skims.mtx"),String.join("\n",
                "cells float","rows 1 2 3","columns 1 2 3","row_index 3 1","column_index 2 3",
                "core distance","0 2.5 4.75","2.5 0 -","4.75 1.5 0",
                "core time","0 6 11","6 0 4","- 4 0",""));
    }

    private static List<Object> values(Tensor<?> tensor) {
        int[] dimensions = tensor.getDimensions();
        Object[] values = new Object[dimensions[0]*dimensions[1]];
        // Flattens row by row: in a 3 by 3 tensor, cell (1,2) lands at 1*3 + 2 = 5.
        for (int r = 0; r < dimensions[0]; r++)
            for (int c = 0; c < dimensions[1]; c++)
                values[r*dimensions[1] + c] = tensor.getValue(r,c);
        return List.of(values);
    }

    private static TranscadNativeMatrixReader64Bit<Float> reader() {
        return new TranscadNativeMatrixReader64Bit<>(ArrayTensor.getFactory(),JAVA);
    }

    @Test
    void readsACoreThroughTheChosenIndices() {
        // Row ids 3,1 and column ids 2,3 pick (3,2)=1.5, (3,3)=0, (1,2)=2.5 and (1,3)=4.75, in
        // that order.
        IdMatrix<Float,Integer> matrix = reader().readMatrix(file,"distance",1,1);
        assertEquals(List.of(3,1),matrix.getRowIds());
        assertEquals(List.of(2,3),matrix.getColumnIds());
        assertEquals(List.of(1.5f,0f,2.5f,4.75f),values(matrix));

        //a missing cell reads as the reader's default null value
        matrix = reader().readMatrix(file,"distance",0,0);
        assertEquals(List.of(1,2,3),matrix.getColumnIds());
        // The missing distance cell is flattened position 5 and comes back as 0f.
        assertEquals(List.of(0f,2.5f,4.75f,2.5f,0f,0f,4.75f,1.5f,0f),values(matrix));
    }

    @Test
    void readsEveryCoreOfAGroupWithANaNNullValue() {
        TranscadNativeMatrixReader64Bit<Float> reader = reader();
        reader.setNullValue(Double.NaN);
        TensorGroup<Float,Integer> group = reader.readMatrixGroup(file,0,0);
        // Core names come back in the order the file lists them.
        assertEquals(List.of("distance","time"),List.copyOf(group.tensorKeySet()));
        // Float.equals treats NaN as equal to itself, so these comparisons can match the NaN read
        // for the missing time cell.
        assertEquals(List.of(0f,6f,11f,6f,0f,4f,Float.NaN,4f,0f),values(group.getTensor("time")));
        assertEquals(Float.NaN,group.getTensor("distance").getValue(1,2));
        assertEquals(List.of(1,2,3),((IdMatrix<?,?>) group.getTensor("time")).getRowIds());
    }

    @Test
    void missingCellsTakeIntegerAndFloatNullValues() {
        TranscadNativeMatrixReader64Bit<Float> reader = reader();
        reader.setNullValue(-1);
        // An int null value of -1 still comes back as the float -1f.
        assertEquals(-1f,reader.readMatrix(file,"time",0,0).getValue(2,0));
        reader.setNullValue(9.5f);
        assertEquals(9.5f,reader.readMatrix(file,"time",0,0).getValue(2,0));
    }

    @Test
    void sendsWithAWriteDelayOnTheGivenPort() throws IOException {
        // The socket holds the default port for the whole read, so the read has to work with the
        // constructor's explicit arguments.
        try (ServerSocket taken = new ServerSocket(TranscadNativeMatrixReader64Bit.DEFAULT_PORT)) {
            TranscadNativeMatrixReader64Bit<Float> reader = new TranscadNativeMatrixReader64Bit<>(ArrayTensor.getFactory(),JAVA,200,46671);
            reader.setWriteDelay(20,2);
            IdMatrix<Float,Integer> matrix = assertTimeoutPreemptively(Duration.ofSeconds(30),() -> reader.readMatrix(file,"time",0,0));
            assertEquals(List.of(0f,6f,11f,6f,0f,4f,0f,4f,0f),values(matrix));
        }
    }

    @Test
    void waitsForASecondJvmThatStartsSlowly() throws IOException {
        // The script sleeps 2 seconds and then execs the real launcher with the same arguments; it
        // needs /bin/sh and the executable bit set below.
        Path slowJava = Files.writeString(dir.resolve("slow-java"),"#!/bin/sh\nsleep 2\nexec \"" + JAVA + "\" \"$@\"\n");
        slowJava.toFile().setExecutable(true);
        TranscadNativeMatrixReader64Bit<Float> reader = new TranscadNativeMatrixReader64Bit<>(ArrayTensor.getFactory(),slowJava);
        assertEquals(List.of(3,1),reader.readMatrix(file,"distance",1,1).getRowIds());
        assertEquals(List.of("distance","time"),List.copyOf(reader.readMatrixGroup(file,0,0).tensorKeySet()));
    }

    @Test
    void aCoreNotInTheFileEndsInAnException() {
        // The preemptive timeout turns a hang on the absent core "cost" into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(30),() -> assertThrows(RuntimeException.class,() -> reader().readMatrix(file,"cost",0,0)));
    }
}
