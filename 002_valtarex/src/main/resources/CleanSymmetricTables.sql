-- Clears the replication engine's data when this server leaves the hub or a spoke
-- (SymmHubMngr.destroyHub, SymmSpokeMngr, DBSyncService).
DELETE FROM sym_node;
